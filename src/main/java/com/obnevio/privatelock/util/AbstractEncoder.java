package com.obnevio.privatelock.util;

import java.io.PrintStream;

/**
 * Base class for encoders that write their output to {@link #out}.
 */
public abstract class AbstractEncoder {

    protected PrintStream out;

}
