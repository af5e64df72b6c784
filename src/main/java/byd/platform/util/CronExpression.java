/*
 * Cron expression built on the Quartz parser; any text it cannot parse makes the constructor throw
 * ParseException.
 */
package byd.platform.util;

import java.text.ParseException;

/**
 * 账号有效期的cron表达式
 */
public class CronExpression extends org.quartz.CronExpression {

    public CronExpression(String cronExpression) throws ParseException {
        super(cronExpression);
    }
}
