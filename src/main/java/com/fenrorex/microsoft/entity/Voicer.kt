package com.fenrorex.microsoft.entity

/**
 *  发声者
 */
data class Voicer(val language:String,var name:String? ,
                  val gender:String,var cloud:Boolean=true)
