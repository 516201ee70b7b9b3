package zenterel.platform;

import org.zenterel.framework.web.ZenteRelAction;
import org.zenterel.framework.web.ZenteRelUser;

/**
 * The admin screens' base: only a signed-in user gets through.
 */
public abstract class SystemChannel extends ZenteRelAction {

	@Override
	public Boolean StartAction() throws Exception {
		return ZenteRelUser.getUser() != null;
	}

	@Override
	public void FinishAction() throws Exception {
	}
}
