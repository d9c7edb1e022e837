/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow, not served by any registry): conditions joined
 * with AND.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup {
    private final List<Operator> operators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    /**
     * Only AND joins are offered here, where DBFlow's group also has or().
     */
    public OperatorGroup and(Operator operator) {
        operators.add(operator);
        return this;
    }

    String getQuery() {
        StringBuilder query = new StringBuilder();
        for (Operator operator : operators) {
            query.append(query.length() == 0 ? "" : " AND ").append(operator.condition);
        }
        return query.toString();
    }

    List<String> getArgs() {
        List<String> args = new ArrayList<>();
        for (Operator operator : operators) {
            args.add(String.valueOf(operator.value));
        }
        return args;
    }
}
