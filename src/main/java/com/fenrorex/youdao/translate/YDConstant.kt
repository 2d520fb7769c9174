package com.fenrorex.youdao.translate

object YDConstant {
    /**
     * youdao translate url
     */
    // setting youdao.url points it at a stand-in server
    val YOUDAO_TRANSLATE_URL: String get() = System.getProperty("youdao.url", "https://openapi.youdao.com")


    const val PATH_YOUDAO_TRANSLATE = "api"
}
