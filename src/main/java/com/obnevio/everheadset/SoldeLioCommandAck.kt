package com.obnevio.everheadset

import androidx.annotation.Keep

// 封装命令ACK
@Keep
class SoldeLioCommandAck(val command: Byte, val data: Byte)
