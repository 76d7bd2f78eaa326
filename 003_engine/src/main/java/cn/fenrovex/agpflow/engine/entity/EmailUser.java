/*
 * Plain holder for a mailbox address and optional display name; the one-argument constructor
 * leaves Name null.
 */
package cn.fenrovex.agpflow.engine.entity;

/**
 * 邮箱用户
 */
public class EmailUser {
	/**
	 * 邮箱名称
	 */
	public String Name;

	/**
	 * 邮箱地址
	 */
	public String Email;

	public EmailUser() {
	}

	public EmailUser(String mail, String name) {
		Email = mail;
		Name = name;
	}

	public EmailUser(String mail) {
		Email = mail;
	}
}
