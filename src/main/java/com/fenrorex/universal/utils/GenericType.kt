/*
 * A Gson TypeToken subclass whose captured type argument is Kotlin Any.
 */
package com.fenrorex.universal.utils

import com.google.gson.reflect.TypeToken

class GenericType : TypeToken<Any>()
