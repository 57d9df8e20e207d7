/*
 * Request body setting the flower count on one homework deal record.
 */
package com.mirerix.edu.dataserver.request.homework;

public class SetHomeworkFlowerCountInput {
   public int flowerCount;
   public long homeworkDealId;
}
