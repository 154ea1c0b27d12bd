// Stand-in for the sign-in SDK's JumpResult: a failed sign-in's jump target (the stand-in never sends one).
package jd.wjlogin_sdk.model;

public class JumpResult {
}
