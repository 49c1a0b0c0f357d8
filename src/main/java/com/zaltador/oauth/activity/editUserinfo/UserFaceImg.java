/*
 * Six preset face file names, identified by their position in the array.
 */
package com.zaltador.oauth.activity.editUserinfo;

/**
 * File names of the preset faces on the avatar server.
 */
public class UserFaceImg {
	static String[] ImgNames = { "face1.png", "face2.png", "face3.png", "face4.png", "face5.png", "face6.png" };
}
