/*
 * Validates user names and passwords for registration and masks phone numbers or email addresses
 * for display. isUserNameValid and isPwdValid combine the boolean checks and short-circuit on
 * lengthCheck, so a null string never reaches containSpace; isPasswordInvalid instead returns one
 * of the reason codes below. Password checks accept letters, digits and the nine symbols !@#$%^&*_
 * and treat any other character as illegal. All methods are static and keep no state.
 */
package com.privoza.login.self;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号密码合法性校验
 */
public class RegRuleChecker {
    /**
     * Reason codes; isPasswordInvalid returns only CONTAIN_SPACE, INVALID_CHARACTERS or
     * SINGLE_TYPE, and an out-of-range length is also reported as SINGLE_TYPE.
     */
    public static final String CONTAIN_SPACE = "contain_space";
    public static final String INVALIDLENGTH = "invalid_length";
    public static final String SINGLE_TYPE = "single_type";
    public static final String ALLLETTERS = "all_letters";
    public static final String INVALID_CHARACTERS = "invalid_characters";
    public static final String ALLSPECIALCHARACTERS = "all_spacialcharacters";

    public static boolean isUserNameValid(String str) {
        // A name needs 6 to 18 letters, digits or underscores; for example "user_01" passes and
        // "user-01" fails on the dash.
        return lengthCheck(str, 6, 18) && !isContainOtherCharacters(str) && !containSpace(str);
    }

    public static boolean isPwdValid(String str) {
        return lengthCheck(str, 6, 18) && isMeetPasswordRequirements(str) && !containSpace(str);
    }

    public static boolean lengthCheck(String str, int min, int max) {
        // Both bounds are inclusive, so with 6 and 18 a 6-char string passes and a 19-char one
        // fails.
        return str != null && str.length() >= min && str.length() <= max;
    }

    public static boolean isCharStart(String str) {
        return str != null && str.length() > 0 && Character.isLetter(str.charAt(0));
    }

    /**
     * 要求密码同时由字母和数字组成
     */
    public static boolean isMeetPasswordRequirements(String pwd) {
        boolean isMeet = false;
        if (pwd != null) {
            boolean hasUpperCase = false, hasLowerCase = false, hasNumber = false;
            // Letters are judged by Character.isUpperCase and isLowerCase, so non-ASCII letters
            // also count; the allowed symbols are accepted but add nothing toward the rule.
            for (int i = 0; i < pwd.length(); i++) {
                if (Character.isUpperCase(pwd.charAt(i))) {
                    hasUpperCase = true;
                } else if (Character.isLowerCase(pwd.charAt(i))) {
                    hasLowerCase = true;
                } else if (Character.isDigit(pwd.charAt(i))) {
                    hasNumber = true;
                } else if (pwd.charAt(i) == '!' || pwd.charAt(i) == '@' || pwd.charAt(i) == '#' || pwd.charAt(i) == '$' || pwd.charAt(i) == '%' || pwd.charAt(i) == '^' || pwd.charAt(i) == '&' || pwd.charAt(i) == '*' || pwd.charAt(i) == '_') {
                    // 允许的特殊字符
                } else {
                    SqLogUtil.e("【RegRuleChecker】密码包含非法字符：" + pwd.charAt(i));
                    // The first character outside the allowed set ends the check with false, even
                    // if a letter and a digit were already seen.
                    return false;
                }
            }
            // At least one digit and one letter of either case are needed, so "abc123!" passes
            // while "123456" or "abcdef" fails.
            if (hasNumber && (hasLowerCase || hasUpperCase)) {
                isMeet = true;
            }

        }
        return isMeet;
    }

    /**
     * 要求密码同时由字母和数字组成，返回不符合的原因，符合时返回空串
     */
    public static String isPasswordInvalid(String pwd) {
        if (pwd != null) {
            boolean hasUpperCase = false, hasLowerCase = false, hasNumber = false, hasOtherCharacters = false;
            for (int i = 0; i < pwd.length(); i++) {
                if (Character.isUpperCase(pwd.charAt(i))) {
                    hasUpperCase = true;
                } else if (Character.isLowerCase(pwd.charAt(i))) {
                    hasLowerCase = true;
                } else if (Character.isDigit(pwd.charAt(i))) {
                    hasNumber = true;
                } else if (pwd.charAt(i) == '!' || pwd.charAt(i) == '@' || pwd.charAt(i) == '#' || pwd.charAt(i) == '$' || pwd.charAt(i) == '%' || pwd.charAt(i) == '^' || pwd.charAt(i) == '&' || pwd.charAt(i) == '*' || pwd.charAt(i) == '_') {
                    // 允许的特殊字符
                } else {
                    SqLogUtil.e("【RegRuleChecker】密码包含非法字符：" + pwd.charAt(i));
                    hasOtherCharacters = true;
                    break;
                }
            }
            // A space also stops the loop as an illegal character, so checking it first makes
            // CONTAIN_SPACE win: "ab 12" gives CONTAIN_SPACE, not INVALID_CHARACTERS.
            if (containSpace(pwd)) {
                return CONTAIN_SPACE;
            } else if (hasOtherCharacters) {
                return INVALID_CHARACTERS;
            } else if ((hasNumber && !hasLowerCase && !hasUpperCase) || !hasNumber || !lengthCheck(pwd, 6, 18)) {
                return SINGLE_TYPE;
            } else {
                return "";
            }

        }
        // A null password yields the same empty string as a passing one.
        return "";
    }

    public static boolean isExceptNumberType(String pwd) {
        if (pwd != null) {
            for (int i = 0; i < pwd.length(); i++) {
                // Any non-digit ends the scan with true; null or empty input yields false.
                if (!Character.isDigit(pwd.charAt(i))) {
                    SqLogUtil.e("【RegRuleChecker】包含非数字字符：" + pwd.charAt(i));
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkEmailFormat(String str) {
        Pattern pattern = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*@\\w+(\\.\\w{2,3}){1,3}$");
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * 校验是否为单一类型密码
     */
    public static boolean isSingleTypePwd(String pwd) {
        boolean isSingle = false;
        if (pwd != null) {
            boolean hasUpperCase = false, hasLowerCase = false, hasNumber = false, hasOtherCharacters = false;
            for (int i = 0; i < pwd.length(); i++) {
                if (Character.isUpperCase(pwd.charAt(i))) {
                    hasUpperCase = true;
                } else if (Character.isLowerCase(pwd.charAt(i))) {
                    hasLowerCase = true;
                } else if (Character.isDigit(pwd.charAt(i))) {
                    hasNumber = true;
                } else if (pwd.charAt(i) == '!' || pwd.charAt(i) == '@' || pwd.charAt(i) == '#' || pwd.charAt(i) == '$' || pwd.charAt(i) == '%' || pwd.charAt(i) == '^' || pwd.charAt(i) == '&' || pwd.charAt(i) == '*' || pwd.charAt(i) == '_') {
                    // 允许的特殊字符
                } else {
                    SqLogUtil.e("【RegRuleChecker】密码包含非法字符：" + pwd.charAt(i));
                    hasOtherCharacters = true;
                    break;
                }
            }
            // True for digit-only or letter-only content, so "abc" and "123" count as single-type
            // while "a1" and "!!!" do not; the flags only cover characters before the first
            // illegal one.
            if ((hasNumber && !hasLowerCase && !hasUpperCase) || (!hasNumber && (hasLowerCase || hasUpperCase)) || (!hasOtherCharacters && !hasNumber && (hasLowerCase || hasUpperCase))) {
                isSingle = true;
            }
        }
        return isSingle;

    }

    //只包含 数字、字母、下划线
    public static boolean isContainOtherCharacters(String str) {
        boolean containOtherCharacters = false;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                // Stops at the first character that is not a letter, digit or underscore; null
                // input yields false.
                if (!Character.isUpperCase(str.charAt(i)) && !Character.isLowerCase(str.charAt(i)) && !Character.isDigit(str.charAt(i)) && !(str.charAt(i) == '_')) {
                    SqLogUtil.e("【RegRuleChecker】账号是否包含数字、字母、下划线之外的字符：" + str.charAt(i));
                    containOtherCharacters = true;
                    break;
                }
            }
            SqLogUtil.e("【RegRuleChecker】账号是否包含数字、字母、下划线之外的字符：" + containOtherCharacters);
        }
        return containOtherCharacters;
    }

    //只包含 !@#$%^&*_
    public static boolean isPwdContainOtherCharacters(String str) {
        boolean containOtherCharacters = false;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                // Letters and digits count as other characters here too, so "!@#" gives false and
                // "a!" gives true.
                if (!(str.charAt(i) == '!') && !(str.charAt(i) == '@') && !(str.charAt(i) == '#') && !(str.charAt(i) == '$') && !(str.charAt(i) == '%') && !(str.charAt(i) == '^') && !(str.charAt(i) == '&') && !(str.charAt(i) == '*') && !(str.charAt(i) == '_')) {
                    SqLogUtil.e("【RegRuleChecker】密码包含非法字符：" + str.charAt(i));
                    containOtherCharacters = true;
                    break;
                }
            }
            SqLogUtil.e("【RegRuleChecker】密码是否仅包含以下特殊：!@#$%^&*_：" + containOtherCharacters);
        }
        return containOtherCharacters;
    }

    public static boolean containSpace(CharSequence input) {
        // \s matches spaces, tabs and line breaks, and find succeeds on a single one anywhere in
        // the input.
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * type == 1； 代表手机加密规则
     * type == 2； 代表邮箱加密规则
     */
    public static String encryptedDisplay(String phoneNumber, int type) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String phoneFinal = "";
        if (type == 1) {
            // Everything up to and including the first dash is kept as a prefix; without a dash
            // the prefix is empty and the whole input is masked.
            String phoneSplit = phoneNumber.substring(0, phoneNumber.indexOf("-") + 1);
            String phone = phoneNumber.replace(phoneSplit, "");
            // With more than 7 characters, positions 3 to 6 become asterisks, so "86-13812345678"
            // gives "86-138****5678"; with 5 to 7, positions 2 and 3 become four asterisks, so
            // "12345" gives "12****5"; 4 or fewer leave the result empty.
            if (phone.length() > 7) {
                phoneFinal = phoneSplit + phone.substring(0, 3) + "****" + phone.substring(7);
            } else if (phone.length() > 4) {
                phoneFinal = phoneSplit + phone.substring(0, 2) + "****" + phone.substring(4);
            }
        } else if (type == 2) {
            phoneFinal = phoneNumber.replaceAll("(\\w\\w?)(\\w+)(\\w\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
        }
        SqLogUtil.i("【RegRuleChecker】encryptedDisplay：" + phoneFinal);
        return phoneFinal;
    }
}
