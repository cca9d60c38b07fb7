package com.milevo.mobill.api.model;

/**
 * The billing library's SQLite schema: each table or column with its name and type (a table's
 * type is its name too). RepositoryOpenHelper creates the purchase log columns in the order the
 * DAO's cursors read them.
 */
public enum DBScheme {
    /**
     * Table entries carry the table name as their type too, so getType of them is no column type.
     */
    tablename("purchaseLog", "purchaseLog"),
    primarykey("primarykey", "INTEGER"),
    paymentseq("paymentseq", "TEXT"),
    receipt("receipt", "TEXT"),
    signature("signature", "TEXT"),
    marketitemid("marketitemid", "TEXT"),
    useridentifier("useridentifier", "TEXT"),
    markettype("markettype", "TEXT"),
    status("status", "TEXT"),
    purchasetime("purchasetime", "INTEGER"),

    table_activeSearchUnconsume("activeSearchUnconsume", "activeSearchUnconsume"),
    /**
     * This table's column names start with the table name, unlike the purchase log's.
     */
    activeSearchUnconsume_appId("activeSearchUnconsume_appId", "INTEGER"),
    activeSearchUnconsume_userId("activeSearchUnconsume_userId", "TEXT"),
    activeSearchUnconsume_activeYn("activeSearchUnconsume_activeYn", "TEXT");

    private final String columnName;
    private final String type;

    DBScheme(String columnName, String type) {
        this.columnName = columnName;
        this.type = type;
    }

    public String getName() {
        return columnName;
    }

    public String getType() {
        return type;
    }
}
