/*
 * Contract for a command that processes an LMiplatformRequest and fills the given
 * LMiplatformResponse; any exception propagates to the caller.
 */
package lafx.bridge.miplatform.command;

import lafx.bridge.miplatform.util.LMiplatformRequest;
import lafx.bridge.miplatform.util.LMiplatformResponse;

public abstract interface LAbstractMiplatformCommand {

	public abstract void execute(LMiplatformRequest request,
			LMiplatformResponse response) throws Exception;
}
