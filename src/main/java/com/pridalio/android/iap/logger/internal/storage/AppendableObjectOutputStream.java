package com.pridalio.android.iap.logger.internal.storage;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 파일 끝에 객체를 쓸 수 있는 ObjectOutputStream 구현 클래스
 */
public class AppendableObjectOutputStream extends ObjectOutputStream {
    public AppendableObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    /**
     * Skips the stream header so objects appended to an existing file continue the first stream's
     * header instead of writing a second one.
     */
    @Override
    protected void writeStreamHeader() throws IOException {
        reset();
    }
}
