package app.calrazo.store.codec

/**
 * 所有的编码解码器的基类
 */
abstract class Codec <T>{

}
