/*
 * One flat record that mixes person fields (names, contact and birth details, school, address)
 * with item fields (title, description, thumbnail) and account fields such as username, role and
 * api_token, so one type can carry several kinds of reply. StoreSerial holds it in its data field.
 */
package parseh.com.aparat.model;

public class Data {

    public int id;
    public int type;
    public String name;
    public String first_name;
    public String last_name;
    public String nickname;
    public String code;
    public String nc;
    public String title;
    public String description;
    public int thumbnail;
    public int sort;
    public int active;
    public int delete;
    public String created_at;
    public String updated_at;
    public int sms;
    public String thumbnail_url;
    public String system_number;
    public String system_serial_1;
    public String system_serial_2;
    public int sex;
    public String birthday;
    public String father;
    public String date_of_birth;
    public String field;
    public String year;
    public String school;
    public String address;
    public String phone;
    public String mobile;
    public String postal_code;
    public String city;
    public String introducer;
    /**
     * Held as an array of strings, unlike the single strings used for the other text fields.
     */
    public String[] password;
    public String username;
    public String api_token;
    public int role;
    public int remote;
    public int offline;
    public String work_phone;


}
