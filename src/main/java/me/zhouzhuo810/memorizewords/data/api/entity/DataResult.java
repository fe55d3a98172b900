package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Server answer {code, msg, data}.
 */
public class DataResult<T> extends BaseResultWithoutData {
    private T data;

    public T getData() {
        return data;
    }
}
