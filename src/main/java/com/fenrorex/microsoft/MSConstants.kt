/*
 * Holds shared constants for the token, translation and synthesis code: endpoint URLs, paths, HTTP
 * header names, content types, request parameter names, and timing and length limits. TokenManager
 * and Authentication read several of them.
 */
package com.fenrorex.microsoft

/**
 *  存放常量信息
 */
internal object MSConstants {
    //--------------------------------COMMON---------------------------------//

    const val ENCODING = "UTF-8"
    /**
     * 1000 * 60 * 5 = 300,000 ms, or five minutes. TokenManager adds it to
     * SystemClock.elapsedRealtime() when a fetch succeeds and treats the token as expired once
     * that moment has passed.
     */
    const val TOKEN_CACHE_EXPIRATION: Long = 1000 * 60 * 5
    const val HTTP_REPLY_OK = 200

    //--------------------------------AUTHENTICATION-------------------------//

    const val AUTHENTICATION_URL = "https://api.cognitive.microsoft.com/sts/v1.0/issueToken"

    //--------------------------------TRANSLATE------------------------------//

    const val MICROSOFT_TRANSLATE_URL_3_0 = "https://api.cognitive.microsofttranslator.com"
    const val PATH_MICROSOFT_TRANSLATE_3_0 = "/translate?api-version=3.0"

    const val PROPERTY_FROM_LANG = "from"
    const val PROPERTY_TO_LANG = "to"
    const val PROPERTY_TEXT_SINGLE = "text"

    /**
     * TokenManager prepends this, including its trailing space, to translate tokens before caching
     * them; speech tokens are cached without it.
     */
    const val TRANSLATE_TOKEN_PREFIX = "Bearer "

    //--------------------------------TRANSLATE old------------------------------//

    const val MICROSOFT_TRANSLATE_URL = "https://api.microsofttranslator.com"
    const val PATH_MICROSOFT_TRANSLATE: String = "V2/Http.svc/Translate?"
    const val TRANSLATE_CONTENT_PLAIN: String = "text/plain"

    //--------------------------------TRANSLATE old------------------------------//

    const val TRANSLATE_CONTENT_JSON: String = "application/json"
    const val TRANSLATE_CONTENT_HTML: String = "text/html"
    const val PROPERTY_CONTENT_TYPE = "Content-Type"
    const val PROPERTY_CONTENT_LENGTH = "Content-Length"
    const val PROPERTY_CHARSET = "Accept-Charset"
    /**
     * The header Authentication.getToken uses to send the subscription key with its token request.
     */
    const val PROPERTY_KEY = "Ocp-Apim-Subscription-Key"
    const val PROPERTY_APP_ID = "appId"
    const val PROPERTY_CLIENT_TRACEID = "X-ClientTraceId"





    //-------------------------------SYNTHESIS-------------------------------//

    const val SYNTHESIS_URL = "https://speech.platform.bing.com/synthesize"
    const val GENDER_MALE = "Male"
    const val GENDER_FEMALE = "Female"
    const val SYNTHESIS_AUDIO_FORMAT = "raw-16khz-16bit-mono-pcm"
    const val SYNTHESIS_MAX_LENGTH = 700
    const val SYNTHESIS_CONTENT_TYPE: String = "application/ssml+xml"
}
