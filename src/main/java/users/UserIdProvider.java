/*
 * An interface with no methods, so any class may implement it.
 */
package users;

public interface UserIdProvider {
}
