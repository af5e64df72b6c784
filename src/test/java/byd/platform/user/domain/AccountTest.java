/*
 * Tests the Account checks for the valid period and for password expiry; the helper builds
 * accounts that differ only in the cron valid period and the password's birthday.
 */
package byd.platform.user.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class AccountTest {

    private static Account account(String validPeriod, Date pwdBirthday) {
        Account account = new Account();
        account.setValidPeriod(validPeriod);
        account.setPwdBirthday(pwdBirthday);
        // A null lifetime makes needUpdatePassword use its default, which the test below expects
        // to be one month.
        account.setPwdLifeTime(null);
        return account;
    }

    @Test
    public void validPeriodIsACronExpressionMatchedAgainstNow() {
        assertTrue(account("* * * * * ?", new Date()).inValidPeriod());
        // This Quartz-style expression matches only the first second of the year 2000, so the
        // current moment is never inside it.
        assertFalse(account("0 0 0 1 1 ? 2000", new Date()).inValidPeriod());
    }

    @Test(expected = RuntimeException.class)
    public void unparsableValidPeriodIsRefused() {
        account("not a cron", new Date()).inValidPeriod();
    }

    @Test
    public void passwordExpiresAfterItsDefaultLifeTimeOfOneMonth() {
        Calendar twoMonthsAgo = Calendar.getInstance();
        // Two months back is past the one-month default, while a birthday of now is not.
        twoMonthsAgo.add(Calendar.MONTH, -2);
        assertTrue(account("* * * * * ?", twoMonthsAgo.getTime()).needUpdatePassword());
        assertFalse(account("* * * * * ?", new Date()).needUpdatePassword());
    }
}
