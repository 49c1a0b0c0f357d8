/*
 * Two face kinds, Big and Small, with no data of their own.
 */
package com.zaltador.oauth.activity.editUserinfo;

public enum UserFaceType {
	Big, Small
}
