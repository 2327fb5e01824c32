package com.obnevio.everscan.note

import com.obnevio.everscan.bean.DefBean

/**
 * fastjson List<DefBean>反序列化类型引用
 */
class DefBeanListTypeRefAlt internal constructor(): com.alibaba.fastjson.TypeReference<List<DefBean>>() {}
