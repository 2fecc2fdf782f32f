/*
 * Declares an empty controller class with no fields or methods.
 */
package com.tortalin.ntuc.controller;

public class ProfileController {

}
