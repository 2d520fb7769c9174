/*
 * Marker interface with no members that bounds the settings type an IModel takes.
 */
package com.fenrorex.model.ai

interface IProperty
