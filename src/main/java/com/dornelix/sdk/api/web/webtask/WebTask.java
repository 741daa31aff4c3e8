package com.dornelix.sdk.api.web.webtask;

import com.dornelix.sdk.api.model.task.Task;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.message.Message;
import com.dornelix.sdk.api.web.response.Response;

/**
 * WebTask describes a task that leads to a system response and can be used as a simple function call.
 * 
 * @param <ResponseResult> Response result type.
 */
public interface WebTask<ResponseResult> extends Task, Cloneable {

	/* (non-Javadoc)
	 * @see com.dornelix.sdk.api.model.task.Task#execute()
	 */
	public Response<ResponseResult> execute();
	
	/**
	 * Get object that need to send to server to get response. 
	 * @return Web api message.
	 */
	public Message getMessage();
	/**
	 * Get response from server. {@link Response} should be received from server or it place to store response for
	 * serialization purposes.
	 * @return Response object .
	 */
	public Response<ResponseResult> getResponse();
	/**
	 * Get RpError.
	 * @return Error. 
	 */
	public RpError getError();
	
	/**
	 * Clone this task.
	 * @return WebTask instance.
	 */
	public Object clone();
}
