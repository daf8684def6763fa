/*
 * Kotlin DSL helpers for protobuf Any that run a block against a builder-wrapping Dsl, then build
 * the result.
 */
package com.google.protobuf

@kotlin.jvm.JvmName("-initializeany")
inline fun any(block: com.google.protobuf.AnyKt.Dsl.() -> kotlin.Unit): com.google.protobuf.Any {
  val dsl = com.google.protobuf.AnyKt.Dsl._create(com.google.protobuf.Any.newBuilder())
  block(dsl)
  return dsl._build()
}
/**
 * Starts from toBuilder(), so fields the block leaves untouched keep this message's values.
 */
public inline fun com.google.protobuf.Any.copy(block: com.google.protobuf.AnyKt.Dsl.() -> kotlin.Unit): com.google.protobuf.Any =
  com.google.protobuf.AnyKt.Dsl._create(this.toBuilder()).apply { block() }._build()
