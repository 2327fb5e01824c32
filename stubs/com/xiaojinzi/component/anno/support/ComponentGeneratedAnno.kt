// Stand-in for the xiaojinzi Component router's annotation for generated classes
// (com.xiaojinzi.component.anno.support.ComponentGeneratedAnno).
package com.xiaojinzi.component.anno.support

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ComponentGeneratedAnno
