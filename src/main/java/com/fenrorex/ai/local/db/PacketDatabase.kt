/*
 * Keeps Packet rows in a private SQLite file and creates the greenDAO tables when constructed.
 * Save first looks up a row with the same langId and type. If one exists, it updates that row
 * under its id instead of inserting another.
 */
package com.fenrorex.ai.local.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.fenrorex.ai.local.db.dao.DaoMaster
import com.fenrorex.ai.local.db.dao.PacketDao
import com.fenrorex.ai.local.entity.Packet
import org.greenrobot.greendao.database.StandardDatabase

class PacketDatabase(context: Context) : BaseDatabase<Packet, PacketDao>() {

    /**
     * createAllTables gets true (if not exists), so reopening an existing file keeps its tables
     * and rows.
     */
    private var database: SQLiteDatabase? = context.openOrCreateDatabase("packet.db", Context.MODE_PRIVATE, null)
            .also { DaoMaster.createAllTables(StandardDatabase(it), true) }

    /**
     * Each read builds a new DaoMaster and session over the same database handle.
     */
    override val dao: PacketDao
        get() = DaoMaster(database).newSession().packetDao

    fun findPacket(langId: Int, type: Int): Packet? {
        // greenDAO's unique() throws if more than one row matches, so this relies on save keeping
        // each pair to one row.
        return dao.queryBuilder().where(
                PacketDao.Properties.LangId.eq(langId),
                PacketDao.Properties.Type.eq(type)
        ).build().unique()
    }

    fun save(packet: Packet) {
        when (val findPacket = findPacket(packet.langId, packet.type)) {
            null -> insert(packet)
            else -> {
                // Copying the stored id makes update overwrite the existing row.
                packet.id = findPacket.id
                update(packet)
            }
        }
    }
}
