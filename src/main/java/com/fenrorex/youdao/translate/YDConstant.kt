package com.fenrorex.youdao.translate

object YDConstant {
    /**
     * youdao translate url
     */
    const val YOUDAO_TRANSLATE_URL = "https://openapi.youdao.com"


    const val PATH_YOUDAO_TRANSLATE = "api"
}
