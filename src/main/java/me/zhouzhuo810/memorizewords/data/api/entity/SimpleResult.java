package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Server answer {code, msg}.
 */
public class SimpleResult extends BaseResultWithoutData {
}
