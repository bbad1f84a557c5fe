/*
 * A callback that receives a ws string, a success flag and a result object of any type.
 */
package com.belmelia.comunidade.listeners;

public interface ICommFeedback {
	void CommCall(String ws, boolean success, Object data);
}
