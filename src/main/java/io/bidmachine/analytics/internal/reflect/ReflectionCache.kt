/*
 * Caches reflective lookups of classes, methods, fields, per-class instance-field lists and
 * interface sets in concurrent maps, so each key is resolved at most once per instance. Every
 * lookup goes through cached, which stores Sentinel when nothing is found, so a miss is remembered
 * too and the `as?` casts turn it back into null. readField, invokeMethod and invokeStatic build
 * on findField and findMethod and return null for any reflective failure.
 */
package io.bidmachine.analytics.internal.reflect

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

internal class ReflectionCache {

    /**
     * Parameter types are compared as an ordered list by content, so separate lists holding the
     * same classes share one entry.
     */
    private data class MethodKey(val owner: Class<*>, val name: String, val parameterTypes: List<Class<*>>)
    /**
     * isStatic is part of the key, so static and instance searches for one name are cached apart.
     */
    private data class FieldKey(val owner: Class<*>, val name: String, val isStatic: Boolean)

    private val classCache = ConcurrentHashMap<String, Any>()
    private val methodCache = ConcurrentHashMap<MethodKey, Any>()
    private val instanceFieldsCache = ConcurrentHashMap<Class<*>, Any>()
    private val fieldCache = ConcurrentHashMap<FieldKey, Any>()
    private val supertypesCache = ConcurrentHashMap<Class<*>, Any>()

    /**
     * If another thread stored a value first, putIfAbsent returns it and every caller gets that
     * one value, though compute may run more than once for a key.
     */
    private inline fun <K> MutableMap<K, Any>.cached(key: K, compute: () -> Any?): Any {
        this[key]?.let { return it }
        val value = compute() ?: Sentinel
        return putIfAbsent(key, value) ?: value
    }

    // Stored for failed lookups so they are not repeated.
    private object Sentinel

    /**
     * An interface reachable by two paths is yielded twice; supertypes removes duplicates with
     * toSet.
     */
    private fun interfaceHierarchy(c: Class<*>): Sequence<Class<*>> =
        c.interfaces.asSequence().flatMap { sequenceOf(it) + interfaceHierarchy(it) }

    // All interfaces implemented, directly or inherited, along the superclass chain.
    fun supertypes(c: Class<*>): Set<Class<*>> =
        supertypesCache.cached(c) {
            // The walk stops before Object and does not include c itself: for a class A
            // implementing Runnable whose superclass implements Comparable, the result is
            // {Runnable, Comparable}. A failure caches an empty set.
            runCatching {
                generateSequence(c) { it.superclass }
                    .takeWhile { it != Any::class.java }
                    .flatMap { interfaceHierarchy(it) }
                    .toSet()
            }.getOrDefault(emptySet<Class<*>>())
        } as Set<Class<*>>

    fun findMethod(c: Class<*>, name: String, types: List<Class<*>>): Method? {
        val key = MethodKey(c, name, types)
        return methodCache.cached(key) { lookupMethod(c, name, types) } as? Method
    }

    /**
     * Parameter types must match the declared ones exactly; no widening or boxing is tried.
     */
    private fun lookupMethod(c: Class<*>, name: String, types: List<Class<*>>): Method? {
        val cs = types.toTypedArray()
        // getMethod finds public methods, including inherited ones; the loop below reaches
        // non-public methods declared on the class or its superclasses.
        runCatching { c.getMethod(name, *cs) }.getOrNull()?.let { return it }
        var current: Class<*>? = c
        while (current != null && current != Any::class.java) {
            val m = try { current.getDeclaredMethod(name, *cs) } catch (e: Throwable) { null }
            if (m != null) {
                runCatching { m.isAccessible = true }
                return m
            }
            current = current.superclass
        }
        return null
    }

    fun instanceFields(c: Class<*>): Array<Field> =
        instanceFieldsCache.cached(c) {
            // Fields come subclass first; primitives, enums and String are left out, while boxed
            // types and arrays are kept.
            runCatching {
                generateSequence(c) { it.superclass }.takeWhile { it != Any::class.java }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
                    .filter { isReferenceField(it) }
                    .onEach { runCatching { it.isAccessible = true } }
                    .toList()
                    .toTypedArray()
            }.getOrDefault(emptyArray<Field>())
        } as Array<Field>

    private fun isReferenceField(field: Field): Boolean =
        !field.type.isPrimitive && !field.type.isEnum && field.type != String::class.java

    fun loadClass(name: String): Class<*>? =
        classCache.cached(name) {
            runCatching { Class.forName(name) }.getOrNull()
        } as? Class<*>

    private fun lookupField(c: Class<*>, name: String, isStatic: Boolean): Field? {
        var current: Class<*>? = c
        while (current != null && current != Any::class.java) {
            val field = try { current.getDeclaredField(name) } catch (e: Throwable) { null }
            if (field != null) {
                // A field with the right name but the wrong static-ness is skipped and the search
                // moves to the superclass.
                if (java.lang.reflect.Modifier.isStatic(field.modifiers) != isStatic) {
                    current = current.superclass
                    continue
                }
                runCatching { field.isAccessible = true }
                return field
            }
            current = current.superclass
        }
        return null
    }

    fun findField(c: Class<*>, name: String, isStatic: Boolean): Field? {
        val key = FieldKey(c, name, isStatic)
        return fieldCache.cached(key) { lookupField(c, name, isStatic) } as? Field
    }

    fun readField(c: Class<*>, o: Any?, name: String, isStatic: Boolean): Any? {
        // An instance read without an object returns null before any lookup.
        if (!isStatic && o == null) return null
        val field = findField(c, name, isStatic) ?: return null
        return runCatching { if (isStatic) field.get(null) else field.get(o) }.getOrNull()
    }

    fun invokeMethod(o: Any, name: String, args: List<Pair<Class<*>, Any?>> = emptyList()): Any? {
        val types = args.map { it.first }
        val values = args.map { it.second }.toTypedArray()
        // The method is looked up on the runtime class of o, and a void result and a thrown
        // exception both come back as null.
        val method = findMethod(o.javaClass, name, types) ?: return null
        return runCatching { method.invoke(o, *values) }.getOrNull()
    }

    fun invokeStatic(c: Class<*>, name: String, args: List<Pair<Class<*>, Any?>> = emptyList()): Any? {
        val types = args.map { it.first }
        val values = args.map { it.second }.toTypedArray()
        val method = findMethod(c, name, types) ?: return null
        // A null receiver is passed, so a non-static method found here fails and yields null.
        return runCatching { method.invoke(null, *values) }.getOrNull()
    }
}
