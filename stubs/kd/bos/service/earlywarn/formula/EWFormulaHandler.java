// Stands in for the platform's EWFormulaHandler: reads a schedule's formula (fields, numbers, texts, + - * /,
// comparisons, and/or/not, brackets) and works it out on a data row.
package kd.bos.service.earlywarn.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.service.earlywarn.var.IVariableMode;
import kd.bos.service.earlywarn.var.SourceFieldVariable;

public class EWFormulaHandler {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(\\.\\d+)?|'[^']*'|[A-Za-z_][\\w.]*|>=|<=|==|!=|<>|&&|\\|\\||[-+*/()<>=!])");
    private static final Set<String> WORDS = new java.util.HashSet<>(java.util.Arrays.asList("and", "or", "not", "true", "false", "null"));
    private final List<String> tokens = new ArrayList<>();
    private int pos;
    private DynamicObject row;

    /**
     * The BillEntityType argument is ignored here, and the expression is only split into tokens
     * with no field checks. A field that is not on the row surfaces only when getValue reads it.
     */
    public EWFormulaHandler(EarlyWarnContext context, BillEntityType type) {
        String text = context.getWarnSchedule().getWarnCondition().getFormulaCondition().getExpression();
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.find() && m.start() == end) {
            tokens.add(m.group(1));
            end = m.end();
        }
        if (!text.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("formula " + text);
        }
    }

    public List<IVariableMode> getVars() {
        Set<String> names = new LinkedHashSet<>();
        for (String t : tokens) {
            if (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_') {
                if (!WORDS.contains(t.toLowerCase())) {
                    names.add(t);
                }
            }
        }
        List<IVariableMode> vars = new ArrayList<>();
        names.forEach(n -> vars.add(new SourceFieldVariable(n)));
        return vars;
    }

    /**
     * fieldProps is ignored here, and each field is read from the row by name. A number from the
     * row becomes a BigDecimal, a referenced object its primary key, and a null counts as zero in
     * arithmetic.
     */
    public Object getValue(Map<String, DynamicProperty> fieldProps, DynamicObject row) {
        this.row = row;
        pos = 0;
        Object v = or();
        if (pos != tokens.size()) {
            throw new IllegalArgumentException("formula at " + tokens.get(pos));
        }
        return v;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private boolean take(String... options) {
        for (String o : options) {
            if (o.equalsIgnoreCase(peek())) {
                pos++;
                return true;
            }
        }
        return false;
    }

    private Object or() {
        Object v = and();
        while (take("or", "||")) {
            Object r = and();
            v = Boolean.TRUE.equals(v) || Boolean.TRUE.equals(r);
        }
        return v;
    }

    private Object and() {
        Object v = compare();
        while (take("and", "&&")) {
            Object r = compare();
            v = Boolean.TRUE.equals(v) && Boolean.TRUE.equals(r);
        }
        return v;
    }

    private Object compare() {
        Object a = sum();
        String op = peek();
        if (!take(">=", "<=", "==", "!=", "<>", ">", "<", "=")) {
            return a;
        }
        Object b = sum();
        int c = a instanceof BigDecimal && b instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b)
                : String.valueOf(a).compareTo(String.valueOf(b));
        switch (op) {
            case ">=": return c >= 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case "<": return c < 0;
            case "!=":
            case "<>": return c != 0;
            default: return c == 0;
        }
    }

    private Object sum() {
        Object v = term();
        while (peek().equals("+") || peek().equals("-")) {
            boolean plus = take("+");
            pos += plus ? 0 : 1;
            BigDecimal r = num(term());
            v = plus ? num(v).add(r) : num(v).subtract(r);
        }
        return v;
    }

    private Object term() {
        Object v = factor();
        while (peek().equals("*") || peek().equals("/")) {
            boolean times = take("*");
            pos += times ? 0 : 1;
            BigDecimal r = num(factor());
            v = times ? num(v).multiply(r) : num(v).divide(r, MathContext.DECIMAL64);
        }
        return v;
    }

    private Object factor() {
        String t = peek();
        pos++;
        if ("(".equals(t)) {
            Object v = or();
            take(")");
            return v;
        }
        if ("not".equalsIgnoreCase(t) || "!".equals(t)) {
            return !Boolean.TRUE.equals(factor());
        }
        if ("-".equals(t)) {
            return num(factor()).negate();
        }
        if (t.startsWith("'")) {
            return t.substring(1, t.length() - 1);
        }
        if (Character.isDigit(t.charAt(0))) {
            return new BigDecimal(t);
        }
        if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
            return Boolean.valueOf(t.toLowerCase());
        }
        Object v = "null".equalsIgnoreCase(t) ? null : row.get(t);
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
    }

    private static BigDecimal num(Object v) {
        return v instanceof BigDecimal ? (BigDecimal) v : v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }
}
