/*
 * Evaluates event-script values and conditions. A compiled code is a short whose top 3 bits give
 * its kind and whose low 13 bits give an index or number; resolveValue, resolveBool, resolveArray
 * and resolveText decode it against label strings and value arrays. Condition strings go through
 * evalCondition (& and, @ or, ! not, parentheses) down to evalComparison and evalArithmetic. Their
 * leaves are read by getIntValue as literals or as the variables event[n], point[n], temp, choice
 * and money. eventFlags and tempValue are shared static state that setVariable writes and
 * getIntValue reads.
 */
package com.tc.gdx.towerdefense;

import java.util.Vector;

/**
 *  事件脚本解析引擎
 */
public final class ScriptEval {
    /**
     * 100 flags read as event[n] and written by setVariable; they are stored as bytes, so writing
     * 200 reads back as -56.
     */
    static byte[] eventFlags;   //事件脚本
    static int tempValue;
    static boolean isGame;
    /**
     * Set while stripping leading '!' or '^'. Every pass resets them and copies them into a local
     * before recursing, since recursive calls overwrite the fields.
     */
    private static boolean negated = false;
    private static boolean negatedNum = false;

    static {
        eventFlags = new byte[100];
    }

    /**
     * 解析字符串，返回int值
     * @param expr 算式 / 数字
     * @return
     */
    static int getIntValue(String expr) {
        // A literal is tried first, then array references, then the names temp, choice (any case)
        // and money. Anything unknown prints an error and returns Integer.MAX_VALUE. The bracketed
        // index is itself read by getIntValue, so event[temp] works but event[temp+1] does not.
        String trimmed = expr.trim();
        int ret = Integer.MAX_VALUE;
        try {
            ret = Integer.parseInt(trimmed);
        } catch (NumberFormatException ex) {
            String[] ref = parseArrayRef(trimmed);
            if (ref != null) {
                String name = ref[0];
                int index = getIntValue(ref[1]);
                if (name.equals("event")) {
                    ret = ScriptEval.eventFlags[index];
                } else if (name.equals("point")) {
                    ret = PayPoint.isAvailable(index) ? 1 : 0;
                } else {
                    System.out.println("get array value error !!!   " + name);
                }
            } else if (trimmed.equals("temp")) {
                ret = tempValue;
            } else if (trimmed.toLowerCase().equals("choice")) {
                ret = GameScreen.menuSelection;
            } else if (trimmed.equals("money")) {
                ret = GameController.gold;
            } else {
                System.out.println("get int value error !!!     " + expr);
            }
        }
        return ret;
    }

    /**
     * 解析代码: 高3位为类型, 低13位为值或下标
     * @param code
     * @param labels
     * @param values
     * @return
     */
    static int resolveValue(short code, String[] labels, int[] values) {
        // 高位
        int op = code >> 13 & 7;
        // The 13-bit payload is 0..8191. The & 7 above discards sign extension, so (short)0xC003
        // decodes to kind 6 and returns -3.
        short low = (short) (code & 8191); // 16进制的1FFF 二进制位数为13
        // Kinds 1, 2, 3 and 7 have no case and yield Integer.MAX_VALUE.
        int result = Integer.MAX_VALUE;
        switch (op) {
            case 0:
                //脚本代码是 数值
                result = getIntValue(labels[low]);
                break;
            case 4:
                //脚本代码是 数组下标
                result = values[low];
                break;
            case 5:
                //脚本代码是 直接数值
                result = low;
                break;
            case 6:
                //脚本代码是 负数
                result = -low;
                break;
        }
        return result;
    }
    /**
     * Only event[n] and temp can be assigned; any other plain name is ignored without a message.
     * The value is evaluated before the target is checked, and a second time for temp.
     */
    static void setVariable(String target, String value) {
        String[] ref = parseArrayRef(target);
        int newValue = evalArithmetic(value);
        if (ref != null) {
            String name = ref[0];
            int index = getIntValue(ref[1]);
            if (name.equals("event")) {
                ScriptEval.eventFlags[index] = (byte) newValue;
            } else {
                System.out.println("set array value error !!!    " + name);
            }
        } else if (target.equals("temp")) {
            tempValue = evalArithmetic(value);
        }
    }

    /**
     * 解析代码: 高3位为类型, 低13位为值或下标
     * @param code
     * @param labels
     * @return
     */
    static boolean resolveBool(short code, String[] labels) {
        //低位 0x1FFF [0~8191]
        short low = (short) (code & 0x1fff);
        // 高位
        short high = (short) ((code >> 13) & 7);
        // Kind 1 evaluates the label as a condition, kind 7 is a literal that is true only for
        // payload 0, and every other kind gives false.
        boolean result = false;
        switch (high) {
            case 1:
                result = evalCondition(labels[low]);
                break;
            case 7:
                result = low == 0;
                break;
        }
        return result;
    }

    /**
     * Payload 8191 (0x1FFF) gives null instead of an array.
     */
    static short[] resolveArray(short code, short[][] arrs) {
        short low = (short) (code & 0x1fff);
        return low == '\u1fff' ? null : arrs[low];
    }

    /**
     * The same payload 8191 gives the text "null".
     */
    static String resolveText(short code, String[] labels) {
        short low = (short) (code & 0x1fff);
        if (low == '\u1fff') {
            return "null";
        }
        // Copies the label, replacing each {int x} with getIntValue(x), so "Gold {int money}"
        // shows the current gold. x must be a literal or variable, not arithmetic, and only the
        // second space-separated word is used. A {str ...} tag always writes a fixed error text.
        String raw = labels[low];
        StringBuffer sb = new StringBuffer();
        StringBuffer tag = new StringBuffer();
        boolean outside = true;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '{') {
                outside = false;
                continue;
            }
            if (c == '}') {
                String[] parts = split(tag.toString(), " ");
                if (parts[0].equals("int")) {
                    sb.append(getIntValue(parts[1]));
                } else if (parts[0].equals("str")) {
                    parts[1].trim();
                    sb.append("!!!error string!!!");
                }
                tag = new StringBuffer();
                outside = true;
                continue;
            }
            if (outside) {
                sb.append(c);
            } else {
                tag.append(c);
            }
        }
        return sb.toString();
    }

    static boolean evalCondition(String str) {
        int pos;
        while (true) {
            str = str.substring(0, str.length());
            ScriptEval.negated = false;
            // Counts the leading '!' characters into pos.
            pos = 0;
            int k = 0;
            while (k < str.length()) {
                char ch = str.charAt(k);
                if (ch != '!' || k != pos) {
                    break;
                }
                pos++;
                k++;
            }
            // When those are followed by a '(' whose match is the last character, the rest is one
            // group. An odd count sets negated and keeps the parentheses; an even count drops the
            // '!'s and the parentheses, so "!!(a>1)" becomes "a>1". If the group closes earlier,
            // str is left as it was.
            if (str.charAt(pos) == '(') {
                int depth = 1;
                k = pos + 1;
                while (true) {
                    if (k >= str.length()) {
                        // 整个表达式被一对括号包住
                        ScriptEval.negated = pos % 2 != 0;
                        if (ScriptEval.negated) {
                            str = str.substring(pos, str.length());
                        } else {
                            str = str.substring(pos + 1, str.length() - 1);
                        }
                        break;
                    }
                    char ch = str.charAt(k);
                    if (ch == '(') {
                        depth++;
                    } else if (ch == ')') {
                        depth--;
                    }
                    if (depth == 0 && k < str.length() - 1) {
                        break;
                    }
                    k++;
                }
            }
            boolean isNegative = ScriptEval.negated;
            int splitAt = -1;
            pos = 0;
            int depth = 0;
            while (pos < str.length()) {
                char ch = str.charAt(pos);
                if (ch == '(') {
                    depth++;
                } else if (ch == ')') {
                    depth--;
                }
                // Splits at the first top-level & or @ after the first character, so "a&b@c" means
                // a && (b || c). Both sides are evaluated before they are combined, so there is no
                // short-circuit.
                if (pos > 0 && depth == 0 && (ch == '&' || ch == '@')) {
                    splitAt = pos;
                    break;
                }
                pos++;
            }
            if (splitAt != -1) {
                boolean left = evalCondition(str.substring(0, splitAt));
                char ch = str.charAt(splitAt);
                pos = splitAt + 1;
                boolean right = evalCondition(str.substring(pos, str.length()));
                boolean result = false;
                switch (ch) {
                    case '&':
                        result = left && right;
                        break;
                    case '@':
                        result = left || right;
                        break;
                }
                return result;
            }
            // With no top-level connective, the first &, @ or ( anywhere decides whether the
            // string is still a kept negated group.
            splitAt = -1;
            pos = 0;
            while (pos < str.length()) {
                char ch = str.charAt(pos);
                if (ch == '&' || ch == '@' || ch == '(') {
                    splitAt = pos;
                    break;
                }
                pos++;
            }
            if (splitAt == -1) {
                if (isNegative) {
                    return !evalComparison(str);
                }
                return evalComparison(str);
            }
            // For "!(a>1)" the group was kept as "(a>1)"; this recursion strips it and inverts the
            // comparison.
            if (isNegative) {
                return !evalCondition(str);
            }
            // Otherwise the parentheses belong to an operand, as in a>(1+2).
            return evalComparison(str);
        }
    }

    /**
     * Pieces are trimmed and empty ones dropped, so "1,,2 " split on "," gives "1" and "2". After
     * each match the search resumes one character later.
     */
    static String[] split(String str, String delimitor) {
        int position, lastPosition = 0;
        Vector pieces = new Vector();
        boolean stop = false;
        while (!stop) {
            if ((position = str.indexOf(delimitor, lastPosition)) == -1) {
                position = str.length();
                stop = true;
            }
            int end = position;
            if (position > 0 && str.charAt(position - 1) == '\r') {
                end--; //考虑字符串中末尾的\r
            }
            String val = str.substring(lastPosition, end).trim();
            if (!val.equals("")) {
                pieces.addElement(val);
            }
            lastPosition = position + 1;
        }
        String[] pieceString = new String[pieces.size()];
        pieces.copyInto(pieceString);
        return pieceString;
    }

    /**
     * Only these four names are known; any other text is false.
     */
    private static boolean evalFlag(String raw) {
        raw = raw.trim();
        boolean ret = false;
        if (raw.equals("true")) {
            ret = true;
        } else if (raw.equals("false")) {
            ret = false;
        } else if (raw.equals("KEY_OK")) {
            ret = GameScreen.paused;
        } else if (raw.equals("isGame")) {
            ret = ScriptEval.isGame;
        }else{
            ret = false;
        }
        return ret;
    }

    /**
     * Null text gives null. Each piece must fit Byte.parseByte's -128..127, or
     * NumberFormatException propagates.
     */
    static byte[] parseBytes(String text, String delimiter) {
        if (text != null) {
            String[] pieces = split(text, delimiter);
            byte[] values = new byte[pieces.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = Byte.parseByte(pieces[i]);
            }
            return values;
        }
        return null;
    }

    /**
     * "event[3]" gives {"event", "3"}; text without '[' gives null, and a '[' needs a later ']'.
     */
    private static String[] parseArrayRef(String raw) {
        String[] ret;
        int bracket = raw.indexOf("[");
        if (bracket == -1) {
            ret = null;
        } else {
            ret = new String[2];
            ret[0] = raw.substring(0, bracket);
            ret[1] = raw.substring(bracket + 1, raw.indexOf("]"));
        }
        return ret;
    }

    /**
     * Same as parseBytes, with Short.parseShort's range.
     */
    static short[] parseShorts(String text, String delimiter) {
        if (text != null) {
            String[] pieces = split(text, delimiter);
            short[] values = new short[pieces.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = Short.parseShort(pieces[i]);
            }
            return values;
        }
        return null;
    }

    /**
     * Uses the last of > < = ~ in the string, ~ meaning not equal, so "money>100" compares gold
     * with 100; there is no two-character operator.
     */
    private static boolean evalComparison(String str) {
        int pos = -1;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '>' || ch == '<' || ch == '=' || ch == '~') {
                pos = i;
            }
        }
    
        boolean ret = false;
        if (pos == -1) {
            // Without an operator the text is a flag. If it holds '!' anywhere, its first
            // character is dropped and the flag inverted, as in "!isGame".
            ret = str.indexOf('!') != -1 ? !evalFlag(str.substring(1, str.length())) : evalFlag(str);
        } else {
            String left = str.substring(0, pos);
            String right = str.substring(pos + 1, str.length());
            switch (str.charAt(pos)) {
                case '=':
                    ret = evalArithmetic(left) == evalArithmetic(right);
                    break;
                case '>':
                    ret = evalArithmetic(left) > evalArithmetic(right);
                    break;
                case '<':
                    ret = evalArithmetic(left) < evalArithmetic(right);
                    break;
                case '~':
                    ret = evalArithmetic(left) != evalArithmetic(right);
                    break;
            }
        }
        return ret;
    }

    private static int evalArithmetic(String str) {
        int pos;
        while (true) {
            str = str.substring(0, str.length());
            ScriptEval.negatedNum = false;
            pos = 0;
            int k = 0;
            // Leading '^' marks negation; unlike '!' in conditions, any count negates once, so
            // "^^5" is -5.
            while (k < str.length()) {
                char ch = str.charAt(k);
                if (ch != '^' || k != pos) {
                    break;
                }
                pos++;
                k++;
                ScriptEval.negatedNum = true;
            }
            // A group closing at the very end is unwrapped when not negated, or keeps its
            // parentheses with the '^'s dropped when negated; otherwise the '^'s are simply
            // removed.
            if (str.charAt(pos) == '(') {
                int depth = 1;
                k = pos + 1;
                while (true) {
                    if (k >= str.length()) {
                        // 整个表达式被一对括号包住
                        if (ScriptEval.negatedNum) {
                            str = str.substring(pos, str.length());
                        } else {
                            str = str.substring(pos + 1, str.length() - 1);
                        }
                        break;
                    }
                    char ch = str.charAt(k);
                    if (ch == '(') {
                        depth++;
                    } else if (ch == ')') {
                        depth--;
                    }
                    if (depth == 0 && k < str.length() - 1) {
                        break;
                    }
                    k++;
                }
            } else {
                if (ScriptEval.negatedNum) {
                    str = str.substring(pos, str.length());
                }
            }
            boolean isNegative = ScriptEval.negatedNum;
            int splitAt = -1;
            pos = 0;
            int depth = 0;
            // Splits at the first top-level operator with no precedence, so grouping runs to the
            // right: "10-2-3" is 10-(2-3) = 11 and "2*3+4" is 14. A leading '-' counts as an
            // operator with an empty left side, so negative numbers are written as ^5.
            while (pos < str.length()) {
                char ch = str.charAt(pos);
                if (ch == '(') {
                    depth++;
                } else if (ch == ')') {
                    depth--;
                }
                if (depth == 0) {
                    if (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '%') {
                        splitAt = pos;
                        break;
                    }
                }
                pos++;
            }
            if (splitAt != -1) {
                // A ^ stripped from an unparenthesised first operand negates that operand.
                int left = isNegative && str.charAt(0) != '^' ? -evalArithmetic(str.substring(0, splitAt))
                        : evalArithmetic(str.substring(0, splitAt));
                char ch = str.charAt(splitAt);
                pos = splitAt + 1;
                int right = evalArithmetic(str.substring(pos, str.length()));
                int ret = 0;
                switch (ch) {
                    case '+':
                        ret = left + right;
                        break;
                    case '-':
                        ret = left - right;
                        break;
                    case '*':
                        ret = left * right;
                        break;
                    case '/':
                        // Integer division and remainder truncate toward zero and throw
                        // ArithmeticException for a zero right side; + - * wrap on overflow.
                        ret = left / right;
                        break;
                    case '%':
                        ret = left % right;
                        break;
                }
                return ret;
            }
            splitAt = -1;
            pos = 0;
            while (pos < str.length()) {
                char ch = str.charAt(pos);
                if (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '%' || ch == '^' || ch == '(') {
                    splitAt = pos;
                    break;
                }
                pos++;
            }
            // A leaf is read by getIntValue, so an unknown name becomes Integer.MAX_VALUE, or
            // -Integer.MAX_VALUE when negated.
            if (splitAt == -1) {
                return isNegative ? -getIntValue(str) : getIntValue(str);
            }
            // Reached for a kept negated group such as "^(2+3)", which recurses on "(2+3)" and
            // returns -5.
            if (isNegative) {
                return -evalArithmetic(str);
            }
        }
    }
}
