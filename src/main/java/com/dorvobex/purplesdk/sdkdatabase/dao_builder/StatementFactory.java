package com.dorvobex.purplesdk.sdkdatabase.dao_builder;

import io.nn.neun.rx9;
import io.nn.neun.wh5;

public abstract class StatementFactory {
    public static rx9 create(wh5 dao, String query, int argCount, int bindIndex, long value) {
        // Throws on a null dao before any statement is built.
        dao.getClass();
        rx9 statement = rx9.g(query, argCount);
        statement.z1(bindIndex, value);
        return statement;
    }
}
