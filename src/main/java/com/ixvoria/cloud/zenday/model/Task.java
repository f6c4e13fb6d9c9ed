/*
 * Holds one task record for JSON exchange through the Google HTTP client. Each @Key field maps to
 * a snake_case JSON name, and the library's parser fills the fields by reflection while its
 * serializer reads them back. Fields marked @JsonString carry numbers as quoted JSON strings.
 * Every setter returns this so calls chain, and the set and clone overrides only narrow the
 * inherited return type to Task. Keys not declared here are kept by GenericJson in its own map
 * rather than dropped.
 */
package com.ixvoria.cloud.zenday.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.List;

@SuppressWarnings("javadoc")
public final class Task extends GenericJson{
	@Key
	private String action;
	/**
	 * The explicit value links the camelCase field to the JSON key begin_date, so renaming the
	 * field leaves the wire name unchanged, but editing the value changes which key is read and
	 * written.
	 */
	@Key(value = "begin_date")
	private DateTime beginDate;
	@Key
	private List<Contact> contacts;
	@Key(value = "debriefing_status")
	private String debriefingStatus;
	/**
	 * Wrapper types such as Boolean stay null when the key is absent, so null means not sent
	 * rather than false, and null fields are left out when serializing.
	 */
	@Key
	private Boolean deleted;
	@Key
	private String description;
	@Key(value = "description_mime_type")
	private String descriptionMimeType;
	@Key(value = "done_date")
	private DateTime doneDate;
	@Key(value = "due_date")
	private DateTime dueDate;
	@JsonString
	@Key
	private Long duration;
	@Key(value = "fixed_end_date")
	private DateTime fixedEndDate;
	@Key(value = "fixed_start_date")
	private DateTime fixedStartDate;
	@Key
	private String id;
	@Key(value = "in_calendar")
	private Boolean inCalendar;
	/**
	 * late_offset uses the same quoted-string encoding as duration.
	 */
	@JsonString
	@Key(value = "late_offset")
	private Long lateOffset;
	@Key(value = "parent_task_id")
	private String parentTaskId;
	@Key
	private String repeat;
	@Key(value = "repeat_id")
	private String repeatId;
	/**
	 * rev also travels as a quoted string.
	 */
	@JsonString
	@Key
	private Long rev;
	@Key
	private String status;
	@Key
	private String task;
	@Key(value = "task_order")
	private String taskOrder;
	@Key
	private String title;
	/**
	 * DateTime fields are parsed from and written as RFC 3339 strings by the library.
	 */
	@Key
	private DateTime updated;
	public String getAction(){
		return this.action;
	}
	/**
	 * Returning this lets calls chain, as in new Task().setTitle(t).setStatus(s), and the same
	 * pattern holds for every setter below.
	 */
	public Task setAction(String action){
		this.action = action;
		return this;
	}
	public DateTime getBeginDate(){
		return this.beginDate;
	}
	public Task setBeginDate(DateTime beginDate){
		this.beginDate = beginDate;
		return this;
	}
	public List<Contact> getContacts(){
		return this.contacts;
	}
	public Task setContacts(List<Contact> contacts){
		this.contacts = contacts;
		return this;
	}
	public String getDebriefingStatus(){
		return this.debriefingStatus;
	}
	public Task setDebriefingStatus(String debriefingStatus){
		this.debriefingStatus = debriefingStatus;
		return this;
	}
	public Boolean getDeleted(){
		return this.deleted;
	}
	public Task setDeleted(Boolean deleted){
		this.deleted = deleted;
		return this;
	}
	public String getDescription(){
		return this.description;
	}
	public Task setDescription(String description){
		this.description = description;
		return this;
	}
	public String getDescriptionMimeType(){
		return this.descriptionMimeType;
	}
	public Task setDescriptionMimeType(String descriptionMimeType){
		this.descriptionMimeType = descriptionMimeType;
		return this;
	}
	public DateTime getDoneDate(){
		return this.doneDate;
	}
	public Task setDoneDate(DateTime doneDate){
		this.doneDate = doneDate;
		return this;
	}
	public DateTime getDueDate(){
		return this.dueDate;
	}
	public Task setDueDate(DateTime dueDate){
		this.dueDate = dueDate;
		return this;
	}
	public Long getDuration(){
		return this.duration;
	}
	public Task setDuration(Long duration){
		this.duration = duration;
		return this;
	}
	public DateTime getFixedEndDate(){
		return this.fixedEndDate;
	}
	public Task setFixedEndDate(DateTime fixedEndDate){
		this.fixedEndDate = fixedEndDate;
		return this;
	}
	public DateTime getFixedStartDate(){
		return this.fixedStartDate;
	}
	public Task setFixedStartDate(DateTime fixedStartDate){
		this.fixedStartDate = fixedStartDate;
		return this;
	}
	public String getId(){
		return this.id;
	}
	public Task setId(String id){
		this.id = id;
		return this;
	}
	public Boolean getInCalendar(){
		return this.inCalendar;
	}
	public Task setInCalendar(Boolean inCalendar){
		this.inCalendar = inCalendar;
		return this;
	}
	public Long getLateOffset(){
		return this.lateOffset;
	}
	public Task setLateOffset(Long lateOffset){
		this.lateOffset = lateOffset;
		return this;
	}
	public String getParentTaskId(){
		return this.parentTaskId;
	}
	public Task setParentTaskId(String parentTaskId){
		this.parentTaskId = parentTaskId;
		return this;
	}
	public String getRepeat(){
		return this.repeat;
	}
	public Task setRepeat(String repeat){
		this.repeat = repeat;
		return this;
	}
	public String getRepeatId(){
		return this.repeatId;
	}
	public Task setRepeatId(String repeatId){
		this.repeatId = repeatId;
		return this;
	}
	public Long getRev(){
		return this.rev;
	}
	public Task setRev(Long rev){
		this.rev = rev;
		return this;
	}
	public String getStatus(){
		return this.status;
	}
	public Task setStatus(String status){
		this.status = status;
		return this;
	}
	public String getTask(){
		return this.task;
	}
	public Task setTask(String task){
		this.task = task;
		return this;
	}
	public String getTaskOrder(){
		return this.taskOrder;
	}
	public Task setTaskOrder(String taskOrder){
		this.taskOrder = taskOrder;
		return this;
	}
	public String getTitle(){
		return this.title;
	}
	public Task setTitle(String title){
		this.title = title;
		return this;
	}
	public DateTime getUpdated(){
		return this.updated;
	}
	public Task setUpdated(DateTime updated){
		this.updated = updated;
		return this;
	}
	@Override
    public Task set(String fieldName, Object value) {
        return (Task) super.set(fieldName, value);
    }
	/**
	 * super.clone returns an object of the same runtime class, so the cast to Task always holds.
	 */
	@Override
    public Task clone() {
        return (Task) super.clone();
    }
}
