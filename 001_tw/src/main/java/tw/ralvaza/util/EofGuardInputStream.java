/*
 * Wraps a stream so that once an array read returns -1, every later array read returns -1 without
 * touching the wrapped stream again.
 */
package tw.ralvaza.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class EofGuardInputStream extends FilterInputStream {
    private boolean eof;

    public EofGuardInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (eof == false) {
            int ret = super.read(b, off, len);
            if (ret != -1) return ret;
        }
        eof = true;
        return -1;
    }

}
