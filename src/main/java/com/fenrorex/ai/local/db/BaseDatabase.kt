/*
 * Wraps a greenDAO DAO keyed by Long so subclasses supply only the dao and inherit basic CRUD
 * calls.
 */
package com.fenrorex.ai.local.db

import org.greenrobot.greendao.AbstractDao

abstract class BaseDatabase<T, D : AbstractDao<T, Long>> {
    abstract val dao: D

    fun insert(entity: T) = dao.insert(entity)

    open fun delete(entity: T) = dao.delete(entity)

    fun deleteAll() = dao.deleteAll()

    fun query(): List<T> = dao.loadAll()

    open fun update(entity: T) = dao.update(entity)
}
