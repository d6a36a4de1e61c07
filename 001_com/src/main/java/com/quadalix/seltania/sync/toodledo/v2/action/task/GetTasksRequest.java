/*
 * Builds the task list query from optional filters and parses the reply with GetTasksResponse.
 * Each non-null filter appends one segment in a fixed order: modbefore, modafter, comp, start,
 * num, fields. Null filters and a null or empty fields array are left out.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;

import org.json.JSONArray;

public class GetTasksRequest extends Request<GetTasksResponse> {
	
	/**
	 * The boxed types let null mean that the filter is left out of the URL.
	 */
	private Long modBefore;
	private Long modAfter;
	private Boolean completed;
    private Integer start;
    private Integer num;
    private String[] fields;
	
	public GetTasksRequest(Session session, Long modBefore, Long modAfter, Boolean completed, Integer start, Integer num, String... fields) {
		super(session);
		
		this.modBefore = modBefore;
		this.modAfter = modAfter;
		this.completed = completed;
		this.start = start;
        this.num = num;
        this.fields = fields;
	}
	
	@Override
	protected Response parseResponse(Object data) {
		return new GetTasksResponse((JSONArray) data);
	}
	
	@Override
	protected String getPath() {
		// Every segment starts with ';', so the first one follows '?' directly. For example,
		// completed=false and num=10 give "get.php?;comp=0;num=10". With every filter null the URL
		// ends in '?'.
		StringBuffer url = new StringBuffer("https://api.toodledo.com/2/tasks/get.php?");
		
		if (this.modBefore != null) {
			url.append(";modbefore=");
			// Both times pass through ToodledoTimeUtils.toSeconds before they are appended, as the
			// deleted-tasks request does with after.
			url.append(ToodledoTimeUtils.toSeconds(this.modBefore));
		}
		
		if (this.modAfter != null) {
			url.append(";modafter=");
			url.append(ToodledoTimeUtils.toSeconds(this.modAfter));
		}
		
		if (this.completed != null) {
			url.append(";comp=");
			// The Boolean is unboxed here, which is safe only because of the null check above.
			// true becomes "1" and false becomes "0".
			url.append(this.completed ? "1" : "0");
		}
		
		if (this.start != null) {
			url.append(";start=");
			url.append(this.start);
		}
		
		if (this.num != null) {
			url.append(";num=");
			url.append(this.num);
		}
		
		// Fields are joined with commas without encoding, the same way GetTaskRequest joins them.
		if (this.fields != null && this.fields.length > 0) {
			url.append(";fields=");
			
			for (int i = 0; i<this.fields.length; i++) {
				if (i > 0)
					url.append(",");
				url.append(this.fields[i]);
			}
		}
		
		return url.toString();
	}
}
