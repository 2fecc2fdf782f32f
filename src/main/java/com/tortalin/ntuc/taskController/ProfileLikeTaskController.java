/*
 * Declares an empty class with no fields or methods.
 */
package com.tortalin.ntuc.taskController;

public class ProfileLikeTaskController {
}
