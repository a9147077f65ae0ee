/*
 * Lets a Cancellable stop reading partway through a wrapped stream. Each read and available call
 * consults the cancellation first and, once it reports true, answers with end of stream or zero
 * without touching the wrapped stream. With no Cancellable every call passes straight through.
 * close is inherited from InputStream, so the caller stays responsible for closing the wrapped
 * stream.
 */
package com.belsanor.backup.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * A read-only InputStream that wraps another InputStream and checks a {@link Cancellable}
 * before each call. Once cancelled, further reading is prohibited (that is, no exception
 * is thrown, but the InputStream functions as if it had reached the end).
 */
public final class CancellableInputStream extends InputStream {

    /**
     * Assigned only in the constructor, which rejects null, so reads never see a null stream.
     */
    protected InputStream wrapped;
    /**
     * May be null, meaning reading is never cancelled.
     */
    private final Cancellable cancellation;

    public CancellableInputStream(final InputStream wrapped, final Cancellable cancellation) {
        if (wrapped == null) {
            throw new IllegalArgumentException("Wrapped stream may not be null.");
        }
        this.wrapped = wrapped;
        this.cancellation = cancellation;
    }

    /**
     * Checked afresh on every call, so cancellation takes effect at the next read; a read already
     * blocked in the wrapped stream is not interrupted.
     */
    private boolean canRead() {
        return (cancellation == null || !cancellation.isCancelled());
    }

    @Override
    public final int read() throws IOException {
        return (canRead()) ?
                // Safe to read
                wrapped.read() :
                // Cancelled, pretend we reached the end
                -1;
    }

    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        return (canRead()) ?
                // Safe to read
                wrapped.read(b, off, len) :
                // Cancelled, pretend we reached the end
                -1;
    }

    @Override
    public final int read(final byte[] b) throws IOException {
        return (canRead()) ?
                // Safe to read
                wrapped.read(b) :
                // Cancelled, pretend we reached the end
                -1;
    }

    @Override
    public final int available() throws IOException {
        return (canRead()) ?
                // Safe to read
                wrapped.available() :
                // Cancelled, pretend there is nothing to be read
                0;
    }
}
