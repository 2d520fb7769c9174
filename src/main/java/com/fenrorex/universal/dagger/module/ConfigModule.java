/*
 * Module class with no state and no provider methods.
 */
package com.fenrorex.universal.dagger.module;

public class ConfigModule {
}
