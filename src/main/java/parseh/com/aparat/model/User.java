package parseh.com.aparat.model;

/**
 * Login response: msg and the user's record, whose api_token is the session token.
 */
public class User {
    public String msg;
    public Data data;
}
