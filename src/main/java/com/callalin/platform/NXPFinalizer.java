package com.callalin.platform;

/**
 * SDK 싱글턴을 해제하는 finalizer. 각 싱글턴 클래스가 static 필드로 하나씩 갖는다.
 */
public abstract class NXPFinalizer {
    @Override
    public abstract void finalize();
}
