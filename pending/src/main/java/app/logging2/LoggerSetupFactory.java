/*
 * Supplies a fresh ScannerClient on every get() call, wrapping whatever PeripheralScanner the
 * injected provider returns at that moment.
 */
package app.logging2;

import provider.ValueProvider;
import supplier.ValueSupplier;
import scanner.PeripheralScanner;

public final class LoggerSetupFactory implements ValueSupplier {

    private final ValueProvider<PeripheralScanner> provider;

    public LoggerSetupFactory(final ValueProvider<PeripheralScanner> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new ScannerClient(provider.get());
    }

}
