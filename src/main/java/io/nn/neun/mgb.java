// Forwards to androidx.room.util.TableInfo, a final class: mgb holds the TableInfo made from the wrapped Column (a),
// ForeignKey (d) and Index (f); mgb.a(db, name) is TableInfo.read, and equals/hashCode/toString are TableInfo's.
package io.nn.neun;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class mgb {
    public final TableInfo info;

    private mgb(TableInfo info) {
        this.info = info;
    }

    public mgb(String name, Map<String, a> columns, Set<d> foreignKeys, Set<f> indices) {
        Map<String, TableInfo.Column> tableColumns = new HashMap<>();
        for (Map.Entry<String, a> column : columns.entrySet()) tableColumns.put(column.getKey(), column.getValue().column);
        Set<TableInfo.ForeignKey> tableForeignKeys = new HashSet<>();
        for (d foreignKey : foreignKeys) tableForeignKeys.add(foreignKey.foreignKey);
        Set<TableInfo.Index> tableIndices = new HashSet<>();
        for (f index : indices) tableIndices.add(index.index);
        this.info = new TableInfo(name, tableColumns, tableForeignKeys, tableIndices);
    }

    public static mgb a(SupportSQLiteDatabase db, String tableName) {
        return new mgb(TableInfo.read(db, tableName));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof mgb && info.equals(((mgb) other).info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }

    @Override
    public String toString() {
        return info.toString();
    }

    public static final class a {
        public final TableInfo.Column column;

        public a(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue, int createdFrom) {
            this.column = new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, createdFrom);
        }
    }

    public static final class d {
        public final TableInfo.ForeignKey foreignKey;

        public d(String referenceTable, String onDelete, String onUpdate, List<String> columnNames, List<String> referenceColumnNames) {
            this.foreignKey = new TableInfo.ForeignKey(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }
    }

    public static final class f {
        public final TableInfo.Index index;

        public f(TableInfo.Index index) {
            this.index = index;
        }
    }
}
