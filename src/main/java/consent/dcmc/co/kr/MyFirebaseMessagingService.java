package consent.dcmc.co.kr;

/**
 * Empty class with no fields or methods.
 */
public class MyFirebaseMessagingService {
}
