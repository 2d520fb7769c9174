package com.fenrorex.ai.local.cache

/**
 * 一条 shell 命令的结果：state 为退出码（0 成功），reply 为输出
 */
data class ExecuteReply(val state: Int, val reply: String?)
