/*
 * Defines the SDK's result and setting codes as enums, each holding an int code through
 * NumericType; AccountType also holds a string code through StringType. Every fromValue delegates
 * to EnumFromValue, which scans the constants in declaration order and returns the first matching
 * code, or null when none matches. Codes are local to each enum: OpenClusterResponse uses 9 and 2,
 * while ActivateOfferResponse uses 0 and 1. GetClusterDataResponse also carries json and error
 * text that DSNetworkService attaches before passing a constant to its callbacks.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.text.TextUtils;

public class DSResponses
{

    /**
     * Lets EnumFromValue read the int code of any enum without knowing its type.
     */
    public interface NumericType
    {
        int getNumericType();
    }

    /**
     * Implemented here only by AccountType, allowing lookup by a string code.
     */
    public interface StringType
    {
        String getStringType();
    }

    public enum CheckDSCardsInstalledResponse implements NumericType
    {
        Installed(0),
        Uninstalled(1);

        private CheckDSCardsInstalledResponse(int n_type)
        {
            this.type = n_type;
        }

        private int type;

        public static CheckDSCardsInstalledResponse fromValue(int intValue)
        {
            return EnumFromValue(CheckDSCardsInstalledResponse.values(), intValue);
        }

        public int getNumericType()
        {
            return type;
        }
    }

    /**
     * FinishedSuccessfully maps to 9 here, not 0, so fromValue(0) returns null for this enum.
     */
    public enum OpenClusterResponse implements NumericType
    {

        FinishedSuccessfully(9),
        InvalidClusterID(2);


        OpenClusterResponse(int n_type)
        {
            this.type = n_type;
        }

        private int type;

        public static OpenClusterResponse fromValue(int intValue)
        {
            return EnumFromValue(OpenClusterResponse.values(), intValue);
        }

        public int getNumericType()
        {
            return type;
        }
    }

    /**
     * fromValue(0) gives InvalidOfferID and fromValue(9) gives FinishedSuccessfully; any other
     * code returns null.
     */
    public enum OpenOfferResponse implements NumericType
    {

        FinishedSuccessfully(9),
        InvalidOfferID(0);


        OpenOfferResponse(int n_type)
        {
            this.type = n_type;
        }

        private int type;

        public static OpenOfferResponse fromValue(int intValue)
        {
            return EnumFromValue(OpenOfferResponse.values(), intValue);
        }

        public int getNumericType()
        {
            return type;
        }
    }

    public enum ActivateOfferResponse implements NumericType
    {

        FinishedSuccessfully(0),
        InvalidOfferID(1);


        ActivateOfferResponse(int n_type)
        {
            this.type = n_type;
        }

        private int type;

        public static ActivateOfferResponse fromValue(int intValue)
        {
            return EnumFromValue(ActivateOfferResponse.values(), intValue);
        }

        public int getNumericType()
        {
            return type;
        }
    }

    /**
     * Codes run from 0 to 5 in declaration order, so fromValue(n) for n in that range returns the
     * nth constant, and any other n returns null.
     */
    public enum GetClusterDataResponse implements NumericType
    {
        // The request was valid and the response contains information
        FinishedSuccessfully(0),

        // The request has an invalid cluster ID
        InvalidClusterID(1),

        // The request was made before initialization
        InvalidInit(2),

        // Can't connect to server
        InternetConnectionError(3),

        // The ClusterData is empty
        EmptyClusterData(4),

        // The response contains errors
        ServerResponseError(5);

        /**
         * Each constant is one shared instance, so text set here stays on it until the next setter
         * call and is seen by every holder of that constant; a FinishedSuccessfully passed on
         * without setJson still returns the body stored by an earlier request.
         */
        private String json = "";
        private String error = "";

        GetClusterDataResponse(int n_type)
        {
            this.type = n_type;
        }

        private int type;

        public static GetClusterDataResponse fromValue(int intValue)
        {
            return EnumFromValue(GetClusterDataResponse.values(), intValue);
        }

        public String getError() { return error; }

        public String getJson() { return json; }

        public int getNumericType()
        {
            return type;
        }

        /**
         * Returns this so a constant can be tagged and passed in one expression, as in
         * ServerResponseError.setError(text).
         */
        public GetClusterDataResponse setError(String value) {
            this.error = value;
            return this;
        }

        public GetClusterDataResponse setJson(String value) {
            this.json = value;
            return this;
        }
    }

    public enum SetClientInfoResponse implements NumericType
    {
        // The client info was set successfully
        FinishedSuccessfully(0),

        // The client info has an invalid account ID value
        InvalidAccountID(1),

        // The client info has an invalid account type value
        InvalidAccountType(2),

        // The client info has an invalid user solvency value
        InvalidUserSolvency(3),

        // The request was made before initialization
        InvalidInit(4),

        // Can't connect to server
        InternetConnectionError(5);

        private SetClientInfoResponse(int n_type)
        {
            this.n_type = n_type;
        }

        private int n_type;

        public static SetClientInfoResponse fromValue(final int value)
        {
            return EnumFromValue(SetClientInfoResponse.values(), value);
        }

        public int getNumericType()
        {
            return n_type;
        }
    }

    /**
     * Codes 0 to 3 follow declaration order; fromValue(4) returns null.
     */
    public enum InitResponse implements NumericType
    {
        // The request was valid and the SDK is initialized
        FinishedSuccessfully(0),

        // The request has an invalid service ID
        InvalidServiceID(1),

        // The request has an invalid service secret key
        InvalidServiceSecretKey(2),

        // The request has an invalid context
        InvalidContext(3);


        private InitResponse(int n_type)
        {
            this.n_type = n_type;
        }

        private int n_type;

        public static InitResponse fromValue(int value)
        {
            return EnumFromValue(values(), value);
        }

        public int getNumericType()
        {
            return n_type;
        }
    }

    public enum ServerType implements NumericType
    {
        // The production server
        Production(0),

        // The development server
        Development(1);


        private ServerType(int n_type)
        {
            this.n_type = n_type;
        }

        private int n_type;

        public static ServerType fromValue(final int value)
        {
            return EnumFromValue(values(), value);
        }

        public int getNumericType()
        {
            return n_type;
        }
    }

    /**
     * Has one constant, reachable both as fromValue(3) and fromValue("advId").
     */
    public enum AccountType implements NumericType, StringType
    {

        // The user ID is the advertising ID
        AdvertisingID(3, "advId");


        private AccountType(int n_type, String s_type)
        {
            this.n_type = n_type;
            this.s_type = s_type;
        }

        private int n_type;
        private String s_type;

        public static AccountType fromValue(final int value)
        {
            return EnumFromValue(values(), value);
        }

        public static AccountType fromValue(final String value)
        {
            return EnumFromValue(values(), value);
        }

        public int getNumericType()
        {
            return n_type;
        }

        @Override
        public String getStringType()
        {
            return s_type;
        }
    }

    /**
     * Codes 0 to 2 follow declaration order, so fromValue(2) gives RegularlyPay and fromValue(3)
     * gives null.
     */
    public enum UserSolvencyType implements NumericType
    {

        NoPay(0),
        SeldomPay(1),
        RegularlyPay(2);


        private UserSolvencyType(int n_type)
        {
            this.n_type = n_type;
        }

        private int n_type;

        public static UserSolvencyType fromValue(final int value)
        {
            return EnumFromValue(values(), value);
        }

        public int getNumericType()
        {
            return n_type;
        }
    }

    private DSResponses()
    {
    }

    /**
     * The runtime type of value picks the comparison. An Integer, such as the autoboxed int from
     * fromValue(int), is compared with getNumericType, and a String is compared with getStringType
     * through TextUtils.equals. Any other value type never matches, so the result is null, just as
     * for an unknown code.
     */
    private static <EnumType> EnumType EnumFromValue(EnumType[] values, Object value)
    {
        for (EnumType enum_val : values)
        {
            if (value instanceof Integer && enum_val instanceof NumericType &&
                    ((NumericType) enum_val).getNumericType() == ((Integer) value))
                return enum_val;
            if (value instanceof String && enum_val instanceof StringType &&
                    TextUtils.equals(((StringType) enum_val).getStringType(), ((String) value)))
                return enum_val;
        }
        return null;
    }

}
