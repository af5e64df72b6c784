/*
 * Chain step that sends a user whose password has expired to the change-password page instead of
 * continuing.
 */
package byd.platform.inner.service;

import byd.platform.common.RunningEnvironment;
import byd.platform.exchange.UserBaseContext;
import byd.platform.user.domain.Account;
import byd.platform.user.domain.Operation;

public class PasswordCheck implements IndividualService {

    @Override
    public int execute(UserBaseContext context) {
        Account account = context.getLoginInfo().getAccount();
        if (account.needUpdatePassword()) {
            Operation op = context.getHistory().getCurrentOperation();
            try {
                op.getRequest().setAttribute("error", "密码已过期，需要重置密码");
                // A successful forward has handled the response, so finish stops the chain. If
                // forwarding throws, forward lets processing continue.
                op.getRequest().getRequestDispatcher(RunningEnvironment.getChangePasswordURL()).forward(op.getRequest(), op.getResponse());
            } catch (Exception ex) {
                return forward;
            }
            return finish;
        } else {
            return forward;
        }
    }
}
