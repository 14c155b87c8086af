/*
 * Builds one shared Retrofit instance on the first request and returns that same instance on later
 * calls.
 */
package parseh.com.aparat.webService;

import okhttp3.OkHttpClient;

import parseh.com.aparat.Globals;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIclient {

    public static Retrofit retrofit = null;

    public static Retrofit getClient(){

        if (retrofit == null){
            OkHttpClient okHttpClient = new OkHttpClient();
            // The base URL is read only here, when the instance is first built, and Gson parses
            // response bodies into the model classes.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Globals.BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }
}
