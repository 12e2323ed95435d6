/*
 * Holds one reference that a called method can replace and the caller reads back afterward; null
 * is allowed and access is unsynchronized.
 */
package com.lanmero.connector.tcp;

/**
 * 描述：可变的值容器。AtkClientTools 把状态放在其中传给 ReceiveProcess，调用后再读回
 */
public class Pointer<T> {
    //当前的值
    private T value;

    public Pointer(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
