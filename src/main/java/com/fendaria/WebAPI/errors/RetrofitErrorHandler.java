package com.fendaria.WebAPI.errors;

import retrofit.RetrofitError;

/**
 * This class contains methods to handle Retrofit Error events. It generally converts RetrofitErrors to a specific subclass of
 * ServiceException: NetworkException, MaintenanceException, or UnexpectedResponseException.
 */

public final class RetrofitErrorHandler extends Throwable {

    /**
     * This method is used to interpret Retrofit Errors.
     *
     * @throws NetworkException
     * @throws MaintenanceException
     * @throws UnexpectedResponseException
     */
    @SuppressWarnings("EnumSwitchStatementWhichMissesCases")
    public static void throwRetrofitError(RetrofitError retrofitError) throws NetworkException, MaintenanceException, UnexpectedResponseException {
        // Every path ends in a throw. HTTP errors throw inside handleHTTPError, so its break is
        // never followed. NETWORK leaves the switch and reaches the NetworkException below.
        // Conversion, unexpected and any other kind become UnexpectedResponseException. Callers
        // rely on this method never returning normally.
        switch (retrofitError.getKind()) {
            case HTTP:
                handleHTTPError(retrofitError);
                break;
            case NETWORK:
                break;
            case CONVERSION:
            case UNEXPECTED:
            default:
                throw new UnexpectedResponseException();
        }

        throw new NetworkException();
    }


    // ...........................................................................................................
    // ... Private Methods .......................................................................................
    // ...........................................................................................................

    private static void handleHTTPError(RetrofitError httpError) throws MaintenanceException, UnexpectedResponseException {
        // Status 503 is checked first, so the error body of a maintenance response is never
        // parsed.
        if (isServerDownForMaintenance(httpError)) {
            throw new MaintenanceException();
        }

        ErrorBody errorBody = (ErrorBody) httpError.getBodyAs(ErrorBody.class);
        // A body that is absent or unreadable as ErrorBody gives an exception with no detail
        // message.
        if (errorBody == null) {
            throw new UnexpectedResponseException();
        }

        // Example: code "E" and message "M" give the detail "E: M".
        throw new UnexpectedResponseException(errorBody.getCode() + ": " + errorBody.getMessage());
    }

    private static boolean isServerDownForMaintenance(RetrofitError httpError) {
        return httpError.getResponse().getStatus() == 503;
    }
}
