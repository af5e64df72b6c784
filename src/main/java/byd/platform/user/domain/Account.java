package byd.platform.user.domain;

import byd.platform.IBeans.IAccount;
import byd.platform.util.CronExpression;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class Account extends IAccount {

    /**
     * 帐号状态    
     */
    private State state = State.UNKNOWN;//account status
    /**
     * The String representation is an extension of the cron([CRON9] )       
     * expression that is supported by CronTrigger. However, in addition         
     * to the cron expression of Unix cron CronTrigger provides some more       
     * extensions that were mentioned in the super class.
     */
    private String validPeriod = "";
    /**
     * 密码产生时间
     */
    private Date pwdBirthday = null;
    /**
     * 密码生命周期
     */
    private String pwdLifeTime = null;

    public static enum State {

        FROZEN,
        VALID,
        INVALID,
        UNKNOWN
    }

    public State getState() {
        return state;
    }

    /**
     * Matching ignores case and surrounding spaces, so " valid " gives VALID. Null, blank or
     * unknown names leave UNKNOWN instead of throwing.
     */
    public void setState(String stateValue) {
        state = State.UNKNOWN;
        try {
            state = State.valueOf(stateValue.trim().toUpperCase());
        } catch (Throwable tx) {
        }
    }

    /**
     * True when the current time satisfies the cron expression in validPeriod. An unparsable
     * expression throws rather than returning false.
     */
    public boolean inValidPeriod() {
        try {
            CronExpression valid = new CronExpression(validPeriod);
            return valid.isSatisfiedBy(new Date());
        } catch (ParseException ex) {
            throw new RuntimeException("发现用户账户的有效期设置无法解析，请参照正确的CronExpression重新设置", ex);
        } catch (Exception e) {
            throw new RuntimeException("用户账户有效期验证失败", e);
        }

    }

    /**
     * pwdLifeTime and pwdBirthday must both be set. Up to six space-separated numbers give years,
     * months, days, hours, minutes and seconds added to pwdBirthday. Missing or non-numeric fields
     * count as 0. Example: "0 1 0 0 0 0" expires one month after the birthday, and the result is
     * true from that moment on.
     */
    public boolean needUpdatePassword() {
        int[] parameters = {0, 0, 0, 0, 0, 0};
        String[] time = pwdLifeTime.split(" ");
        for (int i = 0; i < time.length && i < parameters.length; i++) {
            try {
                parameters[i] = Integer.parseInt(time[i]);
            } catch (Exception e) {
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(pwdBirthday);
        c.add(Calendar.YEAR, parameters[0]);
        c.add(Calendar.MONTH, parameters[1]);
        c.add(Calendar.DATE, parameters[2]);
        c.add(Calendar.HOUR, parameters[3]);
        c.add(Calendar.MINUTE, parameters[4]);
        c.add(Calendar.SECOND, parameters[5]);
        if (System.currentTimeMillis() >= c.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    /**
     * @return the validPeriod
     */
    public String getValidPeriod() {
        return validPeriod;
    }

    /**
     * @param validPeriod the validPeriod to set
     */
    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }

    /**
     * @return the pwdBirthday
     */
    public Date getPwdBirthday() {
        return pwdBirthday;
    }

    /**
     * @param pwdBirthday the pwdBirthday to set
     */
    public void setPwdBirthday(Date pwdBirthday) {
        this.pwdBirthday = pwdBirthday;
    }

    /**
     * @return the pwdLifeTime
     */
    public String getPwdLifeTime() {
        return pwdLifeTime;
    }

    /**
     * @param lifeTime the pwdLifeTime to set
     */
    public void setPwdLifeTime(String lifeTime) {
        // After this setter pwdLifeTime is never null or blank.
        if (lifeTime == null || lifeTime.trim().length() == 0) {
            lifeTime = "0 1 0 0 0 0";//默认密码有效期1个月
        }
        this.pwdLifeTime = lifeTime;
    }
}
