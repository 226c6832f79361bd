package com.quanoren.ensemble.config;

import com.quanoren.ensemble.exception.ComponentNotFoundException;
import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.exception.DuplicateComponentException;
import com.quanoren.ensemble.sdk.exception.RetryException;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public interface Persistence<T extends Component<T>> {

  void store(T component) throws ComponentUnavailableException, DuplicateComponentException,
          RetryException;

  /**
   * Deletes the component with the given UUID.
   *
   * @param componentId UUID of the component
   * @return component deleted from the store
   * @throws ComponentUnavailableException
   */
  T delete(UUID componentId) throws ComponentNotFoundException, ComponentUnavailableException,
          RetryException;

  /**
   * Returns the component with the given UUID.
   *
   * @param componentId UUID of component to get
   * @return component
   * @throws ComponentUnavailableException
   * @throws ComponentNotFoundException
   */
  T get(UUID componentId) throws ComponentNotFoundException,
          ComponentUnavailableException, RetryException;

  /**
   * Method to return the component by name.
   *
   * @param name name of component to fetch
   * @return the component if found, null otherwise
   * @throws ComponentUnavailableException
   */
  T getByName(String name) throws ComponentUnavailableException, RetryException;

  /**
   * Lists all components that use the specified UUID.
   *
   * @param uuid uuid to match
   * @return list of components containing the UUID
   * @throws ComponentUnavailableException
   */
  List<T> listUsing(UUID uuid) throws ComponentNotFoundException, ComponentUnavailableException,
          RetryException;

  /**
   * Lists all components.
   *
   * @return list of all components
   * @throws ComponentUnavailableException
   */
  List<T> listAll() throws ComponentUnavailableException, RetryException;

  /**
   * Returns an iterator over the component collection.
   *
   * @return component iterator
   * @throws ComponentUnavailableException
   */
  Iterator<T> iterateAll() throws ComponentUnavailableException, RetryException;
}
