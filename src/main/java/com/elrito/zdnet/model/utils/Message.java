/*
 * Carries one message string plus optional request data between parts of the app. The text is set
 * at construction. Everything else is filled in through setters: feed key, type and query, sort
 * order, request id, success and cache flags, login details, comment fields, a database cursor and
 * parsed value objects. Fields that are never set stay null or false, and no setter checks its
 * input.
 */
package com.elrito.zdnet.model.utils;

import android.database.Cursor;

import com.elrito.zdnet.model.feedParsing.ValueObject;

import java.util.ArrayList;
import java.util.UUID;

public class Message {

	/**
	 * Key strings whose text matches the names of the matching fields; this class never reads them
	 * itself.
	 */
	public final static String MESSAGE_FEEDKEY = "feedKey";
	public final static String MESSAGE_QUERY = "query";
	public final static String MESSAGE_FEEDTYPE = "feedType";
	public final static String MESSAGE_USE_CACHE = "useCache";
	public final static String MESSAGE_USE_VOS = "vos";

	private String message;
	private String feedKey;
	private String feedType;
	private String query;
	private String orderBy;
	/**
	 * Stays null unless setRequest_id is called.
	 */
	private UUID request_id;
	/**
	 * Starts false and only changes through setSuccess.
	 */
	private boolean isSuccess;
	/**
	 * Starts false, so the cache is not used unless setUseCache(true) is called.
	 */
	private boolean useCache;

	private String userName;
	private String password;
	private String avatar;
	private String loginMessage;
	private String userId;

	public final static String MESSAGE_IS_SUCCESS = "isSuccess";
	public final static String MESSAGE_REQUEST_ID = "request_id";

	private String commentStoryId;
	private String commentParentId;
	private String commentTitle;
	private String commentText;
	private boolean isRefresh;
	/**
	 * Held by reference only; nothing here closes the cursor, so closing it is up to whoever holds
	 * it.
	 */
	private Cursor cursor;
	/**
	 * setVos stores the caller's list without copying it, so later changes to that list are
	 * visible through getVos.
	 */
	private ArrayList<ValueObject> vos;

	private ValueObject valueObject;

	public ValueObject getValueObject() {
		return valueObject;
	}

	public void setValueObject(ValueObject value) {
		valueObject = value;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	public String getLoginMessage() {
		return loginMessage;
	}

	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public String getCommentParentId() {
		return commentParentId;
	}

	public void setCommentParentId(String commentParentId) {
		this.commentParentId = commentParentId;
	}

	public String getCommentStoryId() {
		return commentStoryId;
	}

	public void setCommentStoryId(String commentStoryId) {
		this.commentStoryId = commentStoryId;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Uses a get prefix rather than is, unlike the other boolean getters here.
	 */
	public boolean getUseCache() {
		return this.useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public ArrayList<ValueObject> getVos() {
		return vos;
	}

	public void setVos(ArrayList<ValueObject> vos) {
		this.vos = vos;
	}

	public Message(String message, Object data) {
		super();
		this.message = message;
	}

	/**
	 * Sets only the message text; every other field keeps its default.
	 */
	public Message(String message) {
		super();
		this.message = message;

	}

	public String getMessage() {
		return message;
	}

	public String getFeedKey() {
		return feedKey;
	}

	public void setFeedKey(String feedKey) {
		this.feedKey = feedKey;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public UUID getRequest_id() {
		return request_id;
	}

	public void setRequest_id(UUID request_id) {
		this.request_id = request_id;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * Lets the message text be replaced after construction.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

}
