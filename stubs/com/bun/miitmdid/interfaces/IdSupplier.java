// Stand-in for the MSA OAID SDK's com.bun.miitmdid.interfaces.IdSupplier: hands out the device's advertising id.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOaid();
}
