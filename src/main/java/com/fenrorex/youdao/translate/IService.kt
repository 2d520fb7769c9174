/*
 * Declares the Retrofit endpoint that posts translation parameters as a URL-encoded form to "api",
 * and builds that service on the Youdao base URL with Gson parsing.
 */
package com.fenrorex.youdao.translate

import com.fenrorex.universal.http.HttpModel
import com.fenrorex.youdao.entity.YDTransResult
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IService {
    @FormUrlEncoded
    @POST("api")
    fun translate(@FieldMap params: Map<String, String>): Call<YDTransResult>

    object Creator {
        internal fun newService(): IService {
            return HttpModel.getRetrofitAsGson(YDConstant.YOUDAO_TRANSLATE_URL).create(IService::class.java)
        }
    }
}
