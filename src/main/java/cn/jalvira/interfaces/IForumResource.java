/*
 * Retrofit declaration for the forum: the getTenIndustry category list, paged posts per category,
 * post details, paged comments, and form-encoded POSTs that publish a comment or a post.
 * categoryId, baseId and titleId fill path segments, while lists page with startrow and rowcount.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.forum.ForumCommentModel;
import cn.jalvira.model.forum.ForumInfoModel;
import cn.jalvira.model.forum.TenIndustryModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Typed methods depend on the configured converter to build TenIndustryModel, ForumInfoModel and
 * ForumCommentModel. publishBBS sends three image form fields under the keys iamge1 to iamge3, and
 * Retrofit omits any that are null.
 */
public interface IForumResource {

    /**获取十大产业*/
    @GET("v1/bbs/getTenIndustry")
    public Call<List<TenIndustryModel>> getTenIndustry();

    /**按类别获取帖子列表*/
    @GET("v1/bbs/getBBSList/{categoryId}")
    public Call<List<ForumInfoModel>> getForumList(@Path(value="categoryId") String categoryId,
                                                   @Query("startrow") int startrow,
                                                   @Query("rowcount") int rowcount);

    /**获取帖子详情*/
    @GET("v1/bbs/getBBSDetails/{baseId}")
    public Call<ForumInfoModel> getForumDetails(@Path(value="baseId") String baseId);

    /**获取帖子评论列表*/
    @GET("v1/bbs/getBBSCommentList/{titleId}")
    public Call<List<ForumCommentModel>> getForumCommentList(@Path(value="titleId") String titleId,
                                                             @Query("startrow") int startrow,
                                                             @Query("rowcount") int rowcount);

    /**帖子评论*/
    @FormUrlEncoded
    @POST("v1/bbs/publishBBSComment")
    public Call<Object> publishBBSComment(@Field("userId") long userId,
                                          @Field("titleId") String titleId,
                                          @Field("content") String content,
                                          @Field("categoryId") String categoryId);

    /**发布帖子*/
    @FormUrlEncoded
    @POST("v1/bbs/publishBBS")
    public Call<Object> publishBBS(@Field("userId") long userId,
                                   @Field("title") String title,
                                   @Field("content") String content,
                                   @Field("categoryId") String categoryId,
                                   @Field("iamge1") String iamge1,
                                   @Field("iamge2") String iamge2,
                                   @Field("iamge3") String iamge3);


    /**
     * Unlike the forum calls, this one posts login details to v1/loginInfo/save, sending an int
     * userid with username, password and nickname as form fields in the body.
     */
    @FormUrlEncoded
    @POST("v1/loginInfo/save")
    public Call<Object> saveLoginInfo(@Field("userid") int id,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("nickname") String nickname);
}
